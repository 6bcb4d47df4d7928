/*
 * Lets a view be handed an empty-state view through a public and an internal setter.
 */
package com.welvonor.eopen.libraries;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);

}
