// Stand-in for the AppIntro library's intro activity (com.github.paolorotolo.appintro.a): slides
// added with c(Fragment) are shown one at a time in its own container, with Skip and Next buttons;
// Next on the last slide reads Done. There is no swiping here.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class a extends android.support.v7.app.AppCompatActivity {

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
            a(oldFragment, slides.get(item));
        }
    }

    protected final Pager n = new Pager();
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
                b(slides.get(n.getCurrentItem()));
            }
        });
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (n.getCurrentItem() == slides.size() - 1) {
                    d(slides.get(n.getCurrentItem()));
                } else {
                    n.setCurrentItem(n.getCurrentItem() + 1);
                }
            }
        });
        buttons.addView(skipButton);
        buttons.addView(nextButton);
        root.addView(buttons);
        setContentView(root);
    }

    private void updateButtons() {
        nextButton.setText(n.getCurrentItem() == slides.size() - 1 ? "Done" : "Next");
    }

    /** Adds a slide; the first one is shown at once. */
    public void c(Fragment slide) {
        slides.add(slide);
        if (n.getCurrentItem() < 0) {
            n.setCurrentItem(0);
        } else {
            updateButtons();
        }
    }

    /** Called when the shown slide changes. */
    public void a(Fragment oldFragment, Fragment newFragment) {
    }

    /** Called by Skip. */
    public void b(Fragment currentFragment) {
    }

    /** Moves to that slide. */
    protected void c(int position) {
        n.setCurrentItem(position);
    }

    /** Called by Done. */
    public void d(Fragment currentFragment) {
    }

    /** Shows or hides Skip. */
    public void b(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides Next/Done. */
    public void d(boolean show) {
        nextButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The swipe lock; with no swiping here, only the flag is kept. */
    public void e(boolean lock) {
        swipeLocked = lock;
    }
}
