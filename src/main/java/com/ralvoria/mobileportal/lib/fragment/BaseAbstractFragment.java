/*
 * Abstract support-library fragment that adds nothing itself apart from implementing the
 * IJaludaFragment marker interface.
 */
package com.ralvoria.mobileportal.lib.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseAbstractFragment extends Fragment implements IJaludaFragment{

}
