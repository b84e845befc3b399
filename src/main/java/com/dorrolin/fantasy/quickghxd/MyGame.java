/*
 * Concrete game activity; all behavior comes from GameAppImpl unchanged.
 */
package com.dorrolin.fantasy.quickghxd;

public class MyGame extends GameAppImpl{

}
