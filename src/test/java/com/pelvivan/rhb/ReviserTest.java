/*
 * Robolectric test of the revision cards. With level 4e selected, the slider holds four cards,
 * each with a title, text and a visible image, and the progress label follows the page. Choosing
 * the all-levels tab loads the cards of all four levels, sixteen in all.
 */
package com.pelvivan.rhb;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.util.RHBLevel;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReviserTest extends Screens {

    @Test
    public void slidesTheLevelsCardsAndAllFourFilesForTous() {
        settings().setSelectedLevel(RHBLevel.quatrieme);
        MainActivity main = home();
        tap(main, R.id.bt_entrainer);
        ViewPager slider = (ViewPager) main.findViewById(R.id.slider);
        assertEquals(4, slider.getAdapter().getCount());
        // The label shows the level and the position as current/total, with a run of spaces
        // between them.
        assertEquals("Repères 4e          1/4", text(main, R.id.avancement));
        View page = slider.getChildAt(0);
        assertTrue(((TextView) page.findViewById(R.id.titre)).getText().length() > 0);
        assertTrue(((TextView) page.findViewById(R.id.content)).getText().length() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.image).getVisibility());
        slider.setCurrentItem(1);
        // The page change reaches the label through the main looper, so the looper is run before
        // the label is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Repères 4e          2/4", text(main, R.id.avancement));

        tap(main, R.id.tab_all);
        assertEquals("Repères Tous          1/16", text(main, R.id.avancement));
    }
}
