/*
 * Fragment that shows one fixed layout, used as a tutorial slide. newInstance() stores the layout
 * id in the arguments bundle, onCreate() reads it back, and onCreateView() inflates it.
 */
package com.lorbevel.crystalclean;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialFragment extends Fragment
{
    private static final String LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;

    /**
     * The id travels in the arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static TutorialFragment newInstance(int layoutResId)
    {
        TutorialFragment fragment = new TutorialFragment();

        Bundle args = new Bundle();
        args.putInt(LAYOUT_RES_ID, layoutResId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(LAYOUT_RES_ID))
        {
            layoutResId = getArguments().getInt(LAYOUT_RES_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the host container attaches the returned view itself.
        return inflater.inflate(layoutResId, container, false);
    }
}
