package com.soldenia.wayr;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Four-step intro pager with two stacked backgrounds that cross-fade while dragging; swiping onto
 * the fifth page closes the screen.
 */
public class IntroActivity extends FragmentActivity {

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    
    ImageView introImageOne;
    ImageView introImageTwo;
    int selectedPage;
    int[] images;
    
    ImageView stepOne;
    ImageView stepTwo;
    ImageView stepThree;
    ImageView stepFour;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        getActionBar().hide();

        // Holds one background per page, so it must match the adapter's page count, five here. The
        // last entry is a plain colour for the closing page.
        images = new int[]{R.drawable.bg_intro_anywhere, R.drawable.bg_intro_meeting_up, R.drawable.bg_intro_heading_home, R.drawable.bg_intro_traveling, R.color.wayrDarkGreen};
        
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        
        introImageOne = (ImageView) findViewById(R.id.intro_image_one);
        // Both layers start on the first background, so a drag that begins before any page change
        // shows no jump.
        introImageOne.setImageResource(R.drawable.bg_intro_anywhere);
        selectedPage = 0;
        
        introImageTwo = (ImageView) findViewById(R.id.intro_image_two);
        introImageTwo.setImageResource(R.drawable.bg_intro_anywhere);
        
        stepOne = (ImageView) findViewById(R.id.step_one);
        stepTwo = (ImageView) findViewById(R.id.step_two);
        stepThree = (ImageView) findViewById(R.id.step_three);
        stepFour = (ImageView) findViewById(R.id.step_four);
        
        // The pager opens on page 0 without calling onPageSelected, so the first dot is set here.
        stepOne.setImageResource(R.drawable.icon_circle_active);
        
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int pageNumber) {              

                introImageOne.setImageResource(images[pageNumber]);
                // selectedPage steps one page toward the chosen page; onPageScrolled uses it to
                // tell a forward drag from a backward one.
                if(selectedPage > pageNumber) {
                    selectedPage--;
                } else if(selectedPage < pageNumber) {
                    selectedPage++;
                }
                switch (pageNumber) {
                case 0:
                    stepsImages();
                    stepOne.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 1:
                    stepsImages();
                    stepTwo.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 2:
                    stepsImages();
                    stepThree.setImageResource(R.drawable.icon_circle_active);
                    break;
                case 3:
                    stepsImages();
                    stepFour.setImageResource(R.drawable.icon_circle_active);
                    break;
                // Page 4 has no dot; reaching it ends the intro, the same as tapping the start
                // button.
                case 4:
                    stepsImages();
                    finish();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int newPage, float positionOffset, int positionOffsetPixels) {
                // cross-fade the background images while the pager is being dragged
                if(positionOffsetPixels != 0) {   
                    // Dragging back: newPage is the page to the left and the offset falls from 1
                    // to 0, so the back layer fades in as the front fades out.
                    if (selectedPage > newPage) {
                        introImageTwo.setImageResource(images[newPage]);
                        introImageOne.setAlpha(positionOffset);
                        introImageTwo.setAlpha(1 - positionOffset);
                    } else if (selectedPage == newPage) {
                        // Dragging forward: a non-zero offset means a page exists to the right, so
                        // newPage+1 is at most 4.
                        introImageTwo.setImageResource(images[newPage+1]);
                        introImageOne.setAlpha(1 - positionOffset);
                        introImageTwo.setAlpha(positionOffset);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        };
        
        mViewPager.setOnPageChangeListener(pageChangeListener);
        
        Button startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Clears all four dots; callers then mark the current one active.
     */
    private void stepsImages() {
        stepOne.setImageResource(R.drawable.icon_circle);
        stepTwo.setImageResource(R.drawable.icon_circle);
        stepThree.setImageResource(R.drawable.icon_circle);
        stepFour.setImageResource(R.drawable.icon_circle);
    }

}
