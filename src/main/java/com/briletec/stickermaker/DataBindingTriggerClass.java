/*
 * Declares an empty public class with no fields or methods.
 */
package com.briletec.stickermaker;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {

}
