/*
 * Reads port numbers from the settings MMKV, finds profiles by their remarks, and tests whether
 * the selected profile routes a specific domain or IP to a specific outbound tag. All data comes
 * from AppSettingsHolder. The two port getters parse a stored string and fall back to a fixed
 * integer. The routing check branches on the profile's config type. CUSTOM profiles are checked by
 * parsing their stored V2rayConfig JSON, and other profiles are checked against the stored ruleset
 * list.
 */
package unnamed;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.util.Utils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 配置助手对象
 * 
 * 提供配置文件查找和路由规则检查功能
 * 包括端口读取、配置文件查找、路由规则检查
 */
public final class ProfileHelper {
    
    // 单例实例
    public static final ProfileHelper INSTANCE = new ProfileHelper();

    /**
     * 获取端口
     * 
     * 从MMKV配置存储中读取端口设置
     * 提供默认端口值
     * 
     * @return 端口号
     */
    public final int getPort() {
        MMKV mmkv = AppSettingsHolder.INSTANCE.getSettings();
        // When the settings store is null, null is passed to Utils.parseInt together with the
        // fallback. The fallback itself goes through Integer.parseInt, which throws
        // NumberFormatException if the constant is not a decimal int.
        return Utils.INSTANCE.parseInt(mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null, Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * 根据备注名称查找配置文件
     * 
     * 遍历所有配置文件键，查找匹配备注名称的配置文件
     * 提供配置文件搜索功能
     * 
     * @param remarks 配置备注名称
     * @return 匹配的配置文件项，未找到返回null
     */
    public final ProfileItem findProfileByRemarks(String remarks) {
        if (remarks == null) return null;

        // Scans in the order getServerIds returns, so when several profiles share the same
        // remarks, the earliest one wins.
        for (String key : AppSettingsHolder.INSTANCE.getServerIds()) {
            ProfileItem profile = AppSettingsHolder.INSTANCE.getProfile(key);
            // Profiles that cannot be loaded are skipped. areEqual is null-safe, so a profile with
            // null remarks simply does not match.
            if (profile != null && Intrinsics.areEqual(profile.getRemarks(), remarks)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * 获取另一个端口
     * 
     * 从MMKV配置存储中读取端口设置
     * 提供默认端口值
     * 
     * @return 端口号
     */
    public final int getOtherPort() {
        MMKV mmkv = AppSettingsHolder.INSTANCE.getSettings();
        return Utils.INSTANCE.parseInt(mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null, Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * 检查是否存在匹配的路由规则
     * 
     * 检查当前配置文件的路由规则或规则集中，指定出站标签的规则
     * 是否包含指定的域名或IP
     * 支持自定义配置和预设规则集两种模式
     * 
     * @return 如果存在匹配的规则返回true，否则返回false
     */
    public final boolean hasMatchingRoutingRule() {
        AppSettingsHolder settings = AppSettingsHolder.INSTANCE;
        String guid = settings.getSelectedProfileKey();
        // With no selected profile, or with a selected key whose profile is missing, the answer is
        // false.
        if (guid == null) return false;

        ProfileItem config = settings.getProfile(guid);
        if (config == null) return false;

        // 检查自定义配置类型
        if (config.getConfigType() == EConfigType.CUSTOM) {
            String configJson = settings.getConfigJson(guid);
            // A CUSTOM profile with no stored JSON counts as having no matching rule.
            if (configJson == null) return false;

            V2rayConfig v2rayConfig = (V2rayConfig) JsonSerializer.INSTANCE.fromJson(configJson, V2rayConfig.class);
            // 按 outboundTag 过滤规则
            List<V2rayConfig.RoutingBean.RulesBean> taggedRules = new ArrayList<>();
            for (Object rule : v2rayConfig.getRouting().getRules()) {
                // Only rules whose outboundTag equals the constant are kept. The rule list is
                // iterated as Object and cast to RulesBean.
                if (Intrinsics.areEqual(((V2rayConfig.RoutingBean.RulesBean) rule).getOutboundTag(), StringDecoder.decode("", ""))) {
                    taggedRules.add((V2rayConfig.RoutingBean.RulesBean) rule);
                }
            }

            if (!taggedRules.isEmpty()) {
                // 检查是否有规则包含指定的域名或IP
                for (V2rayConfig.RoutingBean.RulesBean rule : taggedRules) {
                    // Because && binds tighter than ||, the domain list and the IP list are each
                    // null-checked on their own. A rule that has only an IP list can still match,
                    // and the first matching rule returns true.
                    if (rule.getDomain() != null && rule.getDomain().contains(StringDecoder.decode("", "")) ||
                            rule.getIp() != null && rule.getIp().contains(StringDecoder.decode("", ""))) {
                        return true;
                    }
                }
            }
        } else {
            // 检查已启用且出站标签匹配的规则集
            Iterable rulesets = settings.getRulesets();
            Boolean hasMatch;
            if (rulesets != null) {
                List<RulesetItem> taggedRulesets = new ArrayList<>();
                for (Object item : rulesets) {
                    RulesetItem ruleset = (RulesetItem) item;
                    // Disabled rulesets are skipped even when their outbound tag matches.
                    if (ruleset.getEnabled() && Intrinsics.areEqual(ruleset.getOutboundTag(), StringDecoder.decode("", ""))) {
                        taggedRulesets.add(ruleset);
                    }
                }
                boolean found = false;
                if (!taggedRulesets.isEmpty()) {
                    for (RulesetItem ruleset : taggedRulesets) {
                        if ((ruleset.getDomain() != null && ruleset.getDomain().contains(StringDecoder.decode("", ""))) ||
                                (ruleset.getIp() != null && ruleset.getIp().contains(StringDecoder.decode("", "")))) {
                            found = true;
                            break;
                        }
                    }
                }
                hasMatch = found;
            } else {
                // A null ruleset list leaves hasMatch null, and areEqual(null, TRUE) then yields
                // false.
                hasMatch = null;
            }
            return Intrinsics.areEqual(hasMatch, Boolean.TRUE);
        }
        // Reached only by a CUSTOM profile in which no tagged rule held the domain or IP.
        return false;
    }
}
