package com.drasato.sq.activity;

/**
 * 本地活动页（BaseFragment 的 "act=local"）：与 ActActivity 相同，extra "exp" 给出标题与活动标识。
 */
public class ActLocalActivity extends ActActivity {
}
