package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class HttpOutboundFactory extends ProfileParser {
    public static final HttpOutboundFactory instance = new HttpOutboundFactory();

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem config) {
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.HTTP);
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean outSettings = outboundBean.getSettings();
            if (outSettings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = outSettings.getServers();
                if (servers != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.ServersBean firstServer = (V2rayConfig.OutboundBean.OutSettingsBean.ServersBean) CollectionsKt.firstOrNull(servers);
                    if (firstServer != null) {
                        String str = "";
                        String server = config.getServer();
                        if (server == null) {
                            server = str;
                        }
                        firstServer.setAddress(server);
                        String serverPort = config.getServerPort();
                        if (serverPort != null) {
                            str = serverPort;
                        }
                        firstServer.setPort(Integer.parseInt(str));
                        CharSequence usernameCS = config.getUsername();
                        String password;
                        if (usernameCS != null) {
                            if (usernameCS.length() > 0) {
                                V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean socksUser = new V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean();
                                String userName = config.getUsername();
                                if (userName == null) {
                                    userName = "";
                                }
                                socksUser.setUser(userName);
                                password = config.getPassword();
                                if (password == null) {
                                    password = "";
                                }
                                socksUser.setPass(password);
                                firstServer.setUsers(CollectionsKt.listOf(socksUser));
                            }
                        }

                    }
                }
            }
        }

        return outboundBean;
    }
}
