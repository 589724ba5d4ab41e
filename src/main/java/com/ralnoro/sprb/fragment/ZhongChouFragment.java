/*
 * A placeholder tab: as soon as its view is created, it launches ZhongchouActivity for a result.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.ZhongchouActivity;

public class ZhongChouFragment extends Fragment {

    private static final int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhong_chou_layout, null);
        ViewUtils.inject(this,view);

        Intent intent = new Intent(getActivity(),ZhongchouActivity.class);

        // The host activity starts it, so the result for code 1016 goes to the activity's
        // onActivityResult, not to this fragment. It launches again each time the view is
        // re-created.
        getActivity().startActivityForResult(intent,REQUEST_CODE_FOR_ZHONG_CHOU);

        return view;
    }
}
