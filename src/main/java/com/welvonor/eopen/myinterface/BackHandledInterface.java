/*
 * Lets an implementer be told which BackHandledFragment is currently selected.
 */
package com.welvonor.eopen.myinterface;

import com.welvonor.eopen.fragment.BackHandledFragment;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
