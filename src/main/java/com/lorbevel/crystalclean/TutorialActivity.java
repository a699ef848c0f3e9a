/*
 * Tutorial screen built on the AppIntro2 slide library, showing nine layout slides in the order
 * added, with the status bar hidden.
 */
package com.lorbevel.crystalclean;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

public class TutorialActivity extends AppIntro2
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each slide is a TutorialFragment that only inflates the given layout.
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_1));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_x));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_2));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_3));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_4));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_5));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_6));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_7));
        addSlide(TutorialFragment.newInstance(R.layout.tutorial_8));

        showStatusBar(false);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        // Skip and Done both close the tutorial after the library's own handling.
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed()
    {
        super.onDonePressed();
        finish();
    }
}
