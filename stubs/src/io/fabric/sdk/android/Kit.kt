// Stand-in for Fabric's Kit (io.fabric.sdk.android), which the registry does not serve.
// A service that Fabric.with starts; this stand-in's kits do nothing.
package io.fabric.sdk.android

abstract class Kit
