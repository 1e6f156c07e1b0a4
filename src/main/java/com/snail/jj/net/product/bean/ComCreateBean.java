/*
 * Extends BaseResultBean with one array, errorMobile, which is stored and returned by reference
 * and stays null until it is set.
 */
package com.snail.jj.net.product.bean;

public class ComCreateBean extends BaseResultBean
{
    /**
     * 错误的手机号
     */
    private String[] errorMobile;

    public String[] getErrorMobile()
    {
        return errorMobile;
    }

    public void setErrorMobile(String[] errorMobile)
    {
        this.errorMobile = errorMobile;
    }
}
