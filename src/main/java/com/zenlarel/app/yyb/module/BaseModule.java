/*
 * Abstract class with no members, so it cannot be instantiated and adds nothing to subclasses.
 */
package com.zenlarel.app.yyb.module;

public abstract class BaseModule {
}
