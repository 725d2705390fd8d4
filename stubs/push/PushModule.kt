// Stand-in for the messaging SDK's push module (its servers can't be had here).
package push

data class PushModule(val config: PushModuleConfig)
