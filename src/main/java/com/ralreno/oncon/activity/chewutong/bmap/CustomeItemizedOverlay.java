/*
 * Empty class with no fields or methods; it only declares the type.
 */
package com.ralreno.oncon.activity.chewutong.bmap;

public class CustomeItemizedOverlay
{
}
