/*
 * Slides a footer button bar in and out from the ft_menu button. A click plays the show animation
 * when the bar is INVISIBLE and the hide animation otherwise. Listeners change visibility at the
 * animation edges and swap the button icon. setupFooterMenu must run after the activity's content
 * view is set, since it looks up views by id.
 */
package app.config;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.flashsms.free.R;
import common.UiUtils;

public class FooterMenuAnimator {

    /**
     * Both animations are loaded once and kept, so each click reuses the same instances.
     */
    private Animation showAnimation;
    private Animation hideAnimation;



    public void setupFooterMenu(final Activity activity ) {
        showAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_out);
        showAnimation.setAnimationListener(new Animation.AnimationListener() { // add listener

            // The bar becomes visible as the show animation starts, so the slide-in can be seen.
            @Override
            public void onAnimationStart(Animation animation) {
                (activity.findViewById(R.id.footer_btns_layout)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource( UiUtils.getThemeDrawable(activity,R.attr.fotterMenuRoundHide_ico) );
            }
        });

        hideAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_in);
        hideAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            // Hiding waits until the animation ends, because an invisible view would not show the
            // slide-out. Until then the bar is still VISIBLE, so another click replays the hide.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource( UiUtils.getThemeDrawable(activity,R.attr.fotterMenuRoundMenu_ico) );
                (activity.findViewById(R.id.footer_btns_layout)).setVisibility(View.INVISIBLE);
            }
        });

        ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource( UiUtils.getThemeDrawable(activity,R.attr.fotterMenuRoundMenu_ico) );
        (activity.findViewById(R.id.footer_btns_layout)).setVisibility(View.INVISIBLE);
        (activity.findViewById(R.id.ft_menu)).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if ( (activity.findViewById(R.id.footer_btns_layout)).getVisibility() == View.INVISIBLE)
                    (activity.findViewById(R.id.footer_btns_layout)).startAnimation(showAnimation);
                else
                    (activity.findViewById(R.id.footer_btns_layout)).startAnimation(hideAnimation);
            }
        });
    }
}
