package com.garrevan.garrevan.widget.pullablescrollview;

/**
 * 可以判断是否当前页面能否下拉和上拉、判断内容子View是否可以下拉和上拉的接口。在设置页面的时候，
 * 内容子View能下拉的时候，在最顶端，在继续下拉就会对页面进行拉动；能上拉的时候，说明子View还有内容了，此时上拉就是阅读子View的内容
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * <p>
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * <p>
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
