/*
 * Declares an empty class in the activities package with no members.
 */
package cn.com.syretix.anyscope.activities;

public class MySlideBarActivity {}
