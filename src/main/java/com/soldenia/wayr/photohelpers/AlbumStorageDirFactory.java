/*
 * Abstract source of a File directory for a given album name.
 */
package com.soldenia.wayr.photohelpers;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
