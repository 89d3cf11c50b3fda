/*
 * Reuses SuccessActivity unchanged under its own class, so case screens start a separate success
 * screen.
 */
package com.obtevia.anli;

import com.obtevia.SuccessActivity;

public class CaseSuccessActivity extends SuccessActivity {
}
