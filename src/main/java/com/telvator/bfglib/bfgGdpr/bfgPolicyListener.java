/*
 * Callbacks from bfgManager; onPoliciesCompleted reaches each listener at most once per run.
 */
package com.telvator.bfglib.bfgGdpr;

public interface bfgPolicyListener {

    void willShowPolicies();

    void onPoliciesCompleted();
}
