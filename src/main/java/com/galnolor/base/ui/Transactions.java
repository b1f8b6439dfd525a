package com.galnolor.base.ui;

import com.galnolor.base.vo.ErrorVo;

import java.util.HashSet;

/**
 * The transaction strings a page has sent; an ErrorVo belongs to the page when its transaction is
 * one of them.
 */
public class Transactions extends HashSet<String> {

    public boolean isMyTransaction(ErrorVo errorVo) {
        return errorVo != null && contains(errorVo.transaction);
    }
}
