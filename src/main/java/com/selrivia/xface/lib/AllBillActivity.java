package com.selrivia.xface.lib;

/**
 * 所有的账单
 */
public class AllBillActivity {
}
