/*
 * Runs a seven-page swipeable about screen whose background cross-fades between per-page images
 * while six step dots track progress. The adapter supplies the page fragments. The page-change
 * listener shares selectedPage and images with the scroll callback, so the selection handler and
 * the scroll handler must agree on which page is current. Reaching the seventh page, or tapping
 * the button, closes the activity.
 */
package com.soldenia.wayr;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AboutActivity extends FragmentActivity {
    
    AboutSectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    
    ImageView aboutImageOne;
    ImageView aboutImageTwo;
    /**
     * Page the cross-fade treats as current. Each selection moves it one step toward the chosen
     * page, and onPageScrolled compares it with the page being dragged to tell backward from
     * forward motion.
     */
    int selectedPage;
    /**
     * Background for each page index. Its seven entries match the adapter's getCount, because
     * onPageSelected reads images[pageNumber] and onPageScrolled reads images[newPage] or
     * images[newPage+1].
     */
    int[] images;
    
    /**
     * Step dots for pages 0 through 5. Page 6 has no dot because selecting it closes the screen.
     */
    ImageView aboutStepOne;
    ImageView aboutStepTwo;
    ImageView aboutStepThree;
    ImageView aboutStepFour;
    ImageView aboutStepFive;
    ImageView aboutStepSix;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getActionBar().hide();

        images = new int[]{R.drawable.bg_intro_logo_wayr, R.drawable.bg_intro_meeting_up, R.drawable.bg_intro_heading_home, R.drawable.bg_intro_traveling, R.drawable.bg_intro_anywhere, R.color.wayrDarkGreen, R.color.wayrDarkGreen};
        
        mSectionsPagerAdapter = new AboutSectionsPagerAdapter(getSupportFragmentManager());
        
        aboutImageOne = (ImageView) findViewById(R.id.about_image_one);
        // The front image starts on a picture that is not in images. The back image starts on
        // images[0].
        aboutImageOne.setImageResource(R.drawable.bg_intro_family);
        selectedPage = 0;
        
        aboutImageTwo = (ImageView) findViewById(R.id.about_image_two);
        aboutImageTwo.setImageResource(R.drawable.bg_intro_logo_wayr);
        
        aboutStepOne = (ImageView) findViewById(R.id.about_step_one);
        aboutStepTwo = (ImageView) findViewById(R.id.about_step_two);
        aboutStepThree = (ImageView) findViewById(R.id.about_step_three);
        aboutStepFour = (ImageView) findViewById(R.id.about_step_four);
        aboutStepFive = (ImageView) findViewById(R.id.about_step_five);
        aboutStepSix = (ImageView) findViewById(R.id.about_step_six);
        
        // The pager opens on page 0, so the first dot starts active before any selection event
        // arrives.
        aboutStepOne.setImageResource(R.drawable.icon_circle_active);
        
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.about_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int pageNumber) {              

                // Swapping the front image here sets the background that the next drag fades away
                // from.
                aboutImageOne.setImageResource(images[pageNumber]);
                // selectedPage moves by at most one per call. A jump of two pages in one selection
                // would leave it one behind.
                if(selectedPage > pageNumber) {
                    selectedPage--;
                } else if(selectedPage < pageNumber) {
                    selectedPage++;
                }
                // Each case first resets all six dots through stepsImages, so only the selected
                // page's dot stays active.
                switch (pageNumber) {
                case 0:
                    stepsImages();
                    aboutStepOne.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 1:
                    stepsImages();
                    aboutStepTwo.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 2:
                    stepsImages();
                    aboutStepThree.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 3:
                    stepsImages();
                    aboutStepFour.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 4:
                    stepsImages();
                    aboutStepFive.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 5:
                    stepsImages();
                    aboutStepSix.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 6:
                    stepsImages();
                    // Landing on the last page closes the screen, so swiping past the final text
                    // page works as a dismiss.
                    AboutActivity.this.finish();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int newPage, float positionOffset, int positionOffsetPixels) {
                // cross-fade the background images while the pager is being dragged
                if(positionOffsetPixels != 0) {   
                    // Dragging back: with selectedPage 2 the pager reports newPage 1, and the
                    // offset falls toward 0. The back image shows images[1] and its alpha (1 -
                    // offset) rises toward 1, while the front image fades.
                    if (selectedPage > newPage) {
                        aboutImageTwo.setImageResource(images[newPage]);
                        aboutImageOne.setAlpha(positionOffset);
                        aboutImageTwo.setAlpha(1 - positionOffset);
                    } else if (selectedPage == newPage) {
                        // Dragging forward: with selectedPage 2 and newPage 2, the back image
                        // shows images[3]. At offset 0.25 the front alpha is 0.75 and the back
                        // alpha is 0.25.
                        aboutImageTwo.setImageResource(images[newPage+1]);
                        aboutImageOne.setAlpha(1 - positionOffset);
                        aboutImageTwo.setAlpha(positionOffset);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        };
        
        mViewPager.setOnPageChangeListener(pageChangeListener);
        
        Button startButton = (Button) findViewById(R.id.gotit_button);
        startButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The button leaves without paging through to the end.
                finish();
            }
        });
    }
    
    /**
     * Sets all six dots inactive. Callers then mark one dot active.
     */
    private void stepsImages() {
        aboutStepOne.setImageResource(R.drawable.icon_circle);
        aboutStepTwo.setImageResource(R.drawable.icon_circle);
        aboutStepThree.setImageResource(R.drawable.icon_circle);
        aboutStepFour.setImageResource(R.drawable.icon_circle);
        aboutStepFive.setImageResource(R.drawable.icon_circle);
        aboutStepSix.setImageResource(R.drawable.icon_circle);
    }

}
