// Stand-in for the AppIntro library's plain slide: the title, the image and the description on a
// background colour.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageId, int colourId) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("description", description);
        args.putInt("image", imageId);
        args.putInt("colour", colourId);
        AppIntroFragment slide = new AppIntroFragment();
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout slide = new LinearLayout(getActivity());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setBackgroundColor(getResources().getColor(getArguments().getInt("colour")));
        TextView title = new TextView(getActivity());
        title.setText(getArguments().getCharSequence("title"));
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getActivity());
        image.setImageResource(getArguments().getInt("image"));
        TextView description = new TextView(getActivity());
        description.setText(getArguments().getCharSequence("description"));
        description.setGravity(Gravity.CENTER);
        slide.addView(title);
        slide.addView(image);
        slide.addView(description);
        return slide;
    }
}
