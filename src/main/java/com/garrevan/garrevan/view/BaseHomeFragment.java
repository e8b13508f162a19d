package com.garrevan.garrevan.view;

import com.garrevan.base.domain.Group;

/**
 * HomeFragment abstract class
 *
 */
public abstract class BaseHomeFragment extends BaseFragment {
	/**
	 * Abstract method, update motion device information
	 */
	protected abstract void updateSportsView();
    
	/**
	 * Abstract method, set device group information
	 * @param group
	 * @param isSetAll
	 */
	protected abstract void setGroup(Group group, boolean isSetAll);
	
	/**
	 * Abstract method, update title information
	 */
	protected abstract void setTitle(String title);
	
	/**
	 * Abstract method, update title information
	 */
	protected abstract void setTitleStr(String title);
	
	/**
	 * Abstract method, update the status bar display
	 */
	protected abstract void updateImmersionBar();
}
