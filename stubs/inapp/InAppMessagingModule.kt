// Stand-in for the messaging SDK's in-app module (its servers can't be had here).
package inapp

data class InAppMessagingModule(val organizationId: String)
