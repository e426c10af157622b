// Stand-in for the IronSource LevelPlay ad service (not rebuilt here): GuruActivity uses AdInfo only as a parameter type.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
