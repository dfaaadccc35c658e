/*
 * Small helpers that find a view by id under a root and set its listener, text or visibility, add
 * a press-shrink touch effect, and start or finish activities with a pair of transition
 * animations. The view helpers do nothing when the root is null or the id is not found, and the
 * text helpers also skip views that are not TextViews. The start and finish helpers apply
 * animations only when given an Activity, and the overloads without animation arguments use the
 * fade-in and fade-out resources.
 */
package com.syteza.cocos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.syteza.cocos.R;

public class UIUtils {

    /**
     * Does nothing when the root is null or no view has that id, so a wrong id goes unnoticed.
     */
    public static void setOnClickLisenter(View root, int id, OnClickListener listener) {
        if (root == null) return;
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setText(View root, int id, String text) {
        if (root == null) return;
        View view = root.findViewById(id);
        // instanceof is false for null, so this one check covers both a missing view and one that
        // is not a TextView.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static void setTextHtml(View root, int id, String text) {
        if (root == null) return;
        View view = root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(Html.fromHtml(text));
        }
    }

    public static void setVisibility(View root, int id, int visibility) {
        if (root == null) return;
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A touch shrinks the view a little and lets it spring back; the touch itself is not consumed,
     * so clicks still reach the view or its parent.
     */
    public static void addTouchAnimate(View view) {
        if (view == null) return;
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Scales from full size to 90% about the view's centre; with one reversed
                    // repeat it runs 100 ms down, then 100 ms back up, 200 ms in all.
                    ScaleAnimation ani = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ani.setDuration(100);
                    ani.setRepeatCount(1);
                    ani.setRepeatMode(Animation.REVERSE);
                    v.startAnimation(ani);
                }
                return false;
            }
        });
    }

    public static void addTouchAnimate(View root, int id) {
        if (root == null) return;
        // findViewById may return null here; the single-view overload then returns early.
        addTouchAnimate(root.findViewById(id));
    }

    public static void startActivityWithAnim(Context context, Intent intent, boolean finishCurrent) {
        startActivityWithAnim(context, intent, finishCurrent, R.anim.fadein, R.anim.fadeout);
    }

    /**
     * finishCurrent closes the calling activity once the new one is started.
     */
    public static void startActivityWithAnim(Context context, Intent intent, boolean finishCurrent, int enterAnim, int exitAnim) {
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity and
        // has no transition to override, so finishCurrent and both animations are ignored in this
        // case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        if (finishCurrent) {
            activity.finish();
        }
        // Called after startActivity and finish because overridePendingTransition changes the
        // transition that was just requested.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void finishActivityWithAnim(Context context) {
        finishActivityWithAnim(context, R.anim.fadein, R.anim.fadeout);
    }

    public static void finishActivityWithAnim(Context context, int enterAnim, int exitAnim) {
        // A context that is not an activity is ignored and nothing is finished.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
            // Must follow finish so the given animations replace the default closing transition.
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * The bundle becomes the extras of the intent.
     */
    public static void gotoActivityWithAnim(Context context, Class<?> cls, Bundle bundle) {
        // The caller is not finished; the new activity opens on top of it with the fade
        // animations.
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityWithAnim(context, intent, false);
    }
}
