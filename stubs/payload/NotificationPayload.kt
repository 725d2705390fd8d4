// Stand-in for the messaging SDK's push payload (its servers can't be had here).
package payload

class NotificationPayload
