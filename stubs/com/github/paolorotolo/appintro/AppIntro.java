// Stand-in for the AppIntro library's intro activity: slides added with addSlide(Fragment) are
// shown one at a time in its own container, with Skip and Next buttons; Next on the last slide
// reads Done. There is no swiping here.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends android.support.v7.app.AppCompatActivity {

    /** The pager: which slide is shown. */
    public class Pager {
        private int currentItem = -1;

        public int getCurrentItem() {
            return currentItem;
        }

        public void setCurrentItem(int item) {
            Fragment oldFragment = currentItem < 0 ? null : slides.get(currentItem);
            currentItem = item;
            getFragmentManager().beginTransaction().replace(container.getId(), slides.get(item)).commit();
            updateButtons();
            onSlideChanged(oldFragment, slides.get(item));
        }
    }

    protected final Pager pager = new Pager();
    private final List<Fragment> slides = new ArrayList<>();
    private FrameLayout container;
    private Button skipButton;
    private Button nextButton;
    private boolean swipeLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSkipPressed(slides.get(pager.getCurrentItem()));
            }
        });
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pager.getCurrentItem() == slides.size() - 1) {
                    onDonePressed(slides.get(pager.getCurrentItem()));
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        buttons.addView(skipButton);
        buttons.addView(nextButton);
        root.addView(buttons);
        setContentView(root);
    }

    private void updateButtons() {
        nextButton.setText(pager.getCurrentItem() == slides.size() - 1 ? "Done" : "Next");
    }

    /** Adds a slide; the first one is shown at once. */
    public void addSlide(Fragment slide) {
        slides.add(slide);
        if (pager.getCurrentItem() < 0) {
            pager.setCurrentItem(0);
        } else {
            updateButtons();
        }
    }

    /** Called when the shown slide changes. */
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    /** Called by Skip. */
    public void onSkipPressed(Fragment currentFragment) {
    }

    /** Here, moves to that slide. */
    protected void onPageSelected(int position) {
        pager.setCurrentItem(position);
    }

    /** Called by Done. */
    public void onDonePressed(Fragment currentFragment) {
    }

    /** Shows or hides Skip. */
    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides Next/Done. */
    public void setProgressButtonEnabled(boolean show) {
        nextButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The swipe lock; with no swiping here, only the flag is kept. */
    public void setSwipeLock(boolean lock) {
        swipeLocked = lock;
    }
}
