package com.selbelio;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The intro slide whose button asks for read access to storage; CustomIntro handles the answer.
 */
public class IntroPermissionFragment extends Fragment implements View.OnClickListener {

    public static IntroPermissionFragment newInstance(int layoutId) {
        return withLayout(new IntroPermissionFragment(), layoutId);
    }

    /**
     * Generic so a subclass gets its own type back. The layout id lives in the arguments so it
     * survives fragment re-creation.
     */
    static <T extends Fragment> T withLayout(T fragment, int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.button_intro, or findViewById returns null and this line
        // throws.
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        view.findViewById(R.id.button_intro).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Activity.requestPermissions, so the answer with request code 1 arrives at the activity's
        // onRequestPermissionsResult, not at this fragment.
        getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
