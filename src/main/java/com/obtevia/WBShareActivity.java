/*
 * Subclasses the Umeng social share callback activity without adding behavior.
 */
package com.obtevia;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
