/*
 * Sets up the messaging SDK once at application start: credentials come from string resources,
 * in-app and push modules plus device-attribute tracking are added to one builder, then build()
 * runs.
 */
package to.blend.mobile_app

import base.BaseApplication

import inapp.InAppMessagingModule

import push.PushModule
import push.PushModuleConfig

import sdk.MessagingSdk

class BlendApp : BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        val builder = MessagingSdk.Builder(
            getString(R.string.customer_io_site_id),
            getString(R.string.customer_io_api_key),
            appContext = this
        )
        builder.addModule(InAppMessagingModule(getString(R.string.customer_io_in_app_org_id)))

        val pushConfigBuilder = PushModuleConfig.Builder()
        // PushConfig sets the small icon on each push notification shown.
        pushConfigBuilder.setNotificationCallback(PushConfig())
        val pushConfig = pushConfigBuilder.build()
        builder.addModule(PushModule(pushConfig))

        builder.autoTrackDeviceAttributes(true)
        // Runs last, after every module and option has been added to the builder.
        builder.build()
    }
}
