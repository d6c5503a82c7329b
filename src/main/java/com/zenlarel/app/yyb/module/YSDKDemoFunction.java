/*
 * Class with no members beyond the implicit default constructor.
 */
package com.zenlarel.app.yyb.module;

public class YSDKDemoFunction {
}
