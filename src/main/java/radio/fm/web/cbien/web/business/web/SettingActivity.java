/*
 * Shows three radio groups for theme, icons and background play, and first checks the button
 * matching MainActivity's current static choices. Each change writes the new number both into the
 * MainActivity static field and into its preferences editor. A theme change also recomputes
 * MainActivity's theme colours and repaints this screen through initColor. Choosing the bubble
 * also calls checkDrawOverlayPerms.
 */
package radio.fm.web.cbien.web.business.web;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import radio.maroc.fm.web.R;

/**
 * The settings: theme 1 to 3, logos or names, background play without or with the bubble. Each
 * choice is kept in the preferences MainActivity and SplashScreen read it from.
 */
public class SettingActivity extends BaseActivity {

    Toolbar toolbar;
    LinearLayout racine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.main_parametres);
        setSupportActionBar(toolbar);
        racine = (LinearLayout) findViewById(R.id.racine);

        RadioGroup groupTheme = (RadioGroup) findViewById(R.id.group_theme);
        RadioGroup groupIcone = (RadioGroup) findViewById(R.id.group_icone);
        RadioGroup groupBackground = (RadioGroup) findViewById(R.id.group_background);
        // A value of 3 or 2 picks its own button, and any other value, 0 included, checks theme1.
        groupTheme.check(MainActivity.selectedTheme == 3 ? R.id.theme3 : MainActivity.selectedTheme == 2 ? R.id.theme2 : R.id.theme1);
        // Only 2 shows names; 1 and any unset value fall back to logos, and the background group
        // below follows the same rule.
        groupIcone.check(MainActivity.selectedIconeChoice == 2 ? R.id.icone_noms : R.id.icone_logos);
        groupBackground.check(MainActivity.selectedBackgroundChoice == 2 ? R.id.background_avec_bulle : R.id.background_sans_bulle);
        // The screen is painted once here with the colours already held by MainActivity, before
        // any choice can change them.
        initColor();

        // The listeners are attached after the initial check calls, so restoring the saved choices
        // neither fires them nor writes the preferences again.
        groupTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This is the reverse of the mapping above: the theme3 button gives 3, the theme2
                // button gives 2, and any other id gives 1.
                MainActivity.selectedTheme = checkedId == R.id.theme3 ? 3 : checkedId == R.id.theme2 ? 2 : 1;
                // This must run before initColor, since initColor reads SELECTED_THEME_FORGROUND
                // and SELECTED_THEME_BACKGROUND, which this call recomputes.
                MainActivity.initThemeColor();
                MainActivity.edit.putInt("selectedTheme", MainActivity.selectedTheme);
                // commit writes synchronously, so the choice is already stored when the listener
                // returns.
                MainActivity.edit.commit();
                initColor();
            }
        });
        groupIcone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MainActivity.selectedIconeChoice = checkedId == R.id.icone_noms ? 2 : 1;
                MainActivity.edit.putInt("selectedIconeChoice", MainActivity.selectedIconeChoice);
                MainActivity.edit.commit();
            }
        });
        groupBackground.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MainActivity.selectedBackgroundChoice = checkedId == R.id.background_avec_bulle ? 2 : 1;
                MainActivity.edit.putInt("selectedBackgroundChoice", MainActivity.selectedBackgroundChoice);
                MainActivity.edit.commit();
                // The bubble needs the permission to draw over other apps.
                if (MainActivity.selectedBackgroundChoice == 2) {
                    checkDrawOverlayPerms();
                }
            }
        });
    }

    public void initColor() {
        toolbar.setTitleTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        toolbar.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
        // Theme numbers outside 1 to 3 match no case and leave the root background as it was.
        switch (MainActivity.selectedTheme) {
            case 1:
                racine.setBackground(getResources().getDrawable(R.drawable.back_theme1_2));
                break;
            case 2:
                racine.setBackground(getResources().getDrawable(R.drawable.back_theme2_2));
                break;
            case 3:
                racine.setBackground(getResources().getDrawable(R.drawable.back_theme3_2));
                break;
        }
        // The three section titles take the theme background colour as their text colour, so they
        // repaint with each theme change.
        for (int id : new int[]{R.id.titre_theme, R.id.titre_icone, R.id.titre_background}) {
            ((TextView) findViewById(id)).setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        }
    }
}
