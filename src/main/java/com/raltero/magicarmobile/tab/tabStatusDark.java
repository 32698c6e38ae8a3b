/*
 * Hosts a back stack of child activities for the status tab, starting CarStatusDark under the id
 * "statusMain" with the statusprevNum extra copied from this group's own intent. history and
 * mIdList are parallel static stacks of decor views and activity ids. replaceView pushes onto both
 * and shows the view. back pops both and either finishes the group when they are empty or restarts
 * the new top id with CLEAR_TOP and shows its window. The static FirstTabHGroup points at the most
 * recently created group, and onBackPressed goes through it.
 */
package com.raltero.magicarmobile.tab;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.util.ArrayList;

public class tabStatusDark extends ActivityGroup {
    Animation animation3;
    Animation animation4;
    public static tabStatusDark FirstTabHGroup;
    public int prevNum = 0;
    public static ArrayList<View> history;
    public static ArrayList<String> mIdList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        prevNum = intent.getIntExtra("statusprevNum", 0);

        Bundle bundle = new Bundle();
        bundle.putInt("statusprevNum", prevNum);

        history = new ArrayList<View>();
        mIdList = new ArrayList<String>();
        // Later calls to back() from any instance act on this latest group and its stacks.
        FirstTabHGroup = this;
        animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein2);
        animation4 = AnimationUtils.loadAnimation(this, R.anim.leftout);

        Intent intent2 = new Intent(this, CarStatusDark.class).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = getLocalActivityManager().startActivity("statusMain", intent2);
        View view = window.getDecorView();
        replaceView(view, "statusMain");

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void replaceView(View view, String id) {
        history.add(view);
        mIdList.add(id);
        setContentView(view);
    }

    public void back() {
        if (history.size() > 0) {
            history.remove(history.size() - 1);
            String removedId = mIdList.remove(mIdList.size() - 1);
            if (history.size() == 0) //더 이상 액티비티 없으니 현 액티비티 종료//
            {
                this.finish();
            } else {
                //intent 가져와서 이동!//
                String activityId = mIdList.get(history.size() - 1);
                try {
                    LocalActivityManager mlam = getLocalActivityManager();

                    Intent mintent = mlam.getActivity(activityId).getIntent();
                    //recycle
                    View currentView = mlam.getCurrentActivity().getWindow().getDecorView();
                    // The view being left is recycled before the previous activity is restarted.
                    RecycleUtil.recursiveRecycle(currentView);

                    //FLAG_ACTIVITY_CLEAR_TOP 적용//
                    Window newwindow = mlam.startActivity(activityId, mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    View view = newwindow.getDecorView();
                    setContentView(view);
                    // For example, with ids [statusMain, detail], back removes detail and destroys
                    // its activity; if the same id still appears lower in the stack, its activity
                    // is kept.
                    if (!mIdList.contains(removedId)) {
                        mlam.destroyActivity(removedId, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.finish();
                }
            }
        } else {
            //History 가 0 이다.. 더이상 돌아갈 곳이 없다.//
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through the static reference, so it acts on the latest created group even when
        // called on another instance.
        FirstTabHGroup.back();
    }
}
