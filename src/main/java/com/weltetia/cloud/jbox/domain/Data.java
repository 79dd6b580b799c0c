/*
 * Carries a folder key and its listing as a Message obj from putCacheFileData to the UpdateTable
 * thread.
 */
package com.weltetia.cloud.jbox.domain;

class Data{
	Long key;
	CacheFileData data ;
}
