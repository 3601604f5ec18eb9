package radio.fm.web.ads;

import radio.fm.web.cbien.web.business.web.BaseActivity;

/**
 * Base of the screens that carry the banner, MainActivity and EnregistrementActivity. Each loads
 * its own ads through AdsSpecificData.
 */
public class MainBaseActivity extends BaseActivity {
}
