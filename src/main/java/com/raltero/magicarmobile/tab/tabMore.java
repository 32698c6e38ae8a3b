/*
 * Hosts the views of child activities inside one tab as a stack. onCreate starts moreMainDark
 * under the id "moreMain" and pushes its view. replaceView pushes a view and its id onto the
 * parallel history and mIdList lists, and back pops one entry and restarts the activity under the
 * new top id. Static fields expose the newest instance, its context and both lists to other
 * classes, and the back key is routed to back().
 */
package com.raltero.magicarmobile.tab;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.tab.more.carFuncSetting;
import com.raltero.magicarmobile.tab.more.moneyBook;
import com.raltero.magicarmobile.tab.more.moreMainDark;
import com.raltero.magicarmobile.tab.more.myCarSetting;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.util.ArrayList;

public class tabMore extends ActivityGroup {
    public static Context             context;
    public static ArrayList<View>     history;
    public static tabMore             FirstTabHGroup;
    public static ArrayList<String>   mIdList;
    Animation                         animation3;
    Animation                         animation4;
    /**
     * Read from the launch intent with default 0 and passed on to moreMainDark in the bundle.
     */
    public int prevNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        prevNum = getIntent().getIntExtra("prevNum", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("prevNum", prevNum);

        history = new ArrayList<>();
        mIdList = new ArrayList<>();
        FirstTabHGroup = this;
        animation3 = AnimationUtils.loadAnimation(tabMore.this, R.anim.fadein2);
        animation4 = AnimationUtils.loadAnimation(tabMore.this, R.anim.leftout);
        Intent intent = new Intent(this, moreMainDark.class);
        // The started child's decor view becomes this group's content. CLEAR_TOP with SINGLE_TOP
        // reuses an existing "moreMain" instead of stacking another.
        View view =
                getLocalActivityManager().startActivity("moreMain",
                        intent.putExtras(bundle).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
        this.replaceView(view, "moreMain");

        // While this group is shown, the volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * history and mIdList always grow and shrink together, so index i of each refers to the same
     * entry. back depends on this.
     */
    public void replaceView(View v, String id) {
        history.add(v);
        mIdList.add(id);
        setContentView(v);
    }

    public void back() {

        if (history.size() > 0)
        {
            history.remove(history.size() - 1);
            mIdList.remove(mIdList.size() - 1);
            // Popping the last entry leaves nothing to show, so the group finishes.
            if (history.size() == 0) {
                finish();
            } else {
                // Example: with ids ["moreMain", "X"], back removes "X", leaving size 1, so the id
                // at index 0, "moreMain", is restarted.
                String id = mIdList.get(history.size() - 1);
                try {
                    LocalActivityManager manager = getLocalActivityManager();
                    Intent intent2 = manager.getActivity(id).getIntent();
                    // The current child's views are recycled before the previous child's view
                    // replaces them.
                    RecycleUtil.recursiveRecycle(manager.getCurrentActivity().getWindow().getDecorView());
                    setContentView(manager.startActivity(id, intent2.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        myCarSetting.resumeInt = 0;
        moneyBook.i = 0;
        carFuncSetting.resumeInt = 0;
        mainMenu.nowInt = 5;

        tabRemote.i = 0;
        tabStatus.resumeInt = 0;
        // Setting tabAlerts.resumeInt to 0 makes that tab load its list on its next onResume.
        tabAlerts.resumeInt = 0;
        tabGpsDark.resumeInt = 0;
        mainMenu.nowInt = 5;
    }

    @Override
    public void onBackPressed() {
        // This goes through the static FirstTabHGroup, which is the most recently created tabMore.
        FirstTabHGroup.back();
    }

}
