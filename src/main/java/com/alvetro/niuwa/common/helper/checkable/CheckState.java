package com.alvetro.niuwa.common.helper.checkable;

/**
 * The state of a form: each input is kept under a numeric key (101 e-mail, 102 nickname, 103
 * password, 104 baby name, 105 birthday, 106 gender, 107 phone, 108 account, 109 verification code,
 * 110 password confirmation) with its current value and whether it is acceptable.
 */
public interface CheckState {

    Object getValue(int key);

    void update(int key, boolean valid, Object value);
}
