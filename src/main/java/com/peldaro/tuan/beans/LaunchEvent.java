/*
 * BaseBean response whose data is a single string value.
 */
package com.peldaro.tuan.beans;

public class LaunchEvent extends BaseBean{
    public String data;
}
