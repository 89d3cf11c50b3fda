/*
 * Reuses SuccessActivity unchanged under its own class in the mine package.
 */
package com.obtevia.mine;

import com.obtevia.SuccessActivity;

public class MySuccessActivity extends SuccessActivity {
}
