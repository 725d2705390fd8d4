// Stand-in for the messaging SDK's base Application (its servers can't be had here).
package base

import android.app.Application

open class BaseApplication : Application()
