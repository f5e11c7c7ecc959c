/*
 * Opens a multi-process MMKV store whose ID comes from StringDecoder; the result may be null.
 */
package app.pridevex.vpncore.orange5gv2ray.activities

import com.tencent.mmkv.MMKV
import unnamed.StringDecoder

private object MmkvInitializer : () -> MMKV? {
    override fun invoke(): MMKV? = MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE)
}
