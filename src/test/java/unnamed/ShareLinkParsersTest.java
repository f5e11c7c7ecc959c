/*
 * Checks the share link parsers and outbound builders. Each link is parsed into a ProfileItem and,
 * where built, into a V2rayConfig outbound bean whose fields are compared. VmessParser takes both
 * the Base64 JSON form and the URI form, VlessParser reality and xhttp links, and TrojanUriParser
 * a URL-encoded password. CustomConfigParser takes a full JSON config, and links lacking required
 * parts give null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkParsersTest {

    @Test
    public void vmessBase64JsonLinkGivesProfileAndWsTlsOutbound() throws Exception {
        // Field mapping shown by the assertions below: ps to remarks, add to server, id to the
        // password, scy to the method and net to the network.
        String json = "{\"v\":\"2\",\"ps\":\"Test\",\"add\":\"vm.example.org\",\"port\":\"443\",\"id\":\"11111111-2222\","
                + "\"scy\":\"auto\",\"net\":\"ws\",\"type\":\"none\",\"host\":\"cdn.example.org\",\"path\":\"/ws\","
                + "\"tls\":\"tls\",\"alpn\":\"h2,http/1.1\",\"fp\":\"chrome\"}";
        // URL-safe base64 without padding, as links often carry it
        String link = "vmess://" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        // The encoded text uses the URL-safe alphabet with no padding, so the parser has to accept
        // that form.
        ProfileItem p = VmessParser.instance.parseVmessQr(link);
        assertEquals(Arrays.asList("Test", "vm.example.org", "443", "11111111-2222", "auto", "ws", "/ws", "tls"),
                Arrays.asList(p.getRemarks(), p.getServer(), p.getServerPort(), p.getPassword(), p.getMethod(),
                        p.getNetwork(), p.getPath(), p.getSecurity()));

        // The profile's string port 443 becomes the int 443 in the vnext entry.
        V2rayConfig.OutboundBean out = VmessParser.instance.buildOutbound(p);
        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnext = out.getSettings().getVnext().get(0);
        assertEquals("vmess", out.getProtocol());
        assertEquals(443, vnext.getPort());
        assertEquals("11111111-2222", vnext.getUsers().get(0).getId());
        assertEquals("/ws", out.getStreamSettings().getWsSettings().getPath());
        // no sni in the link: the ws host is the server name
        assertEquals("cdn.example.org", out.getStreamSettings().getTlsSettings().getServerName());
        // The alpn value h2,http/1.1 is split on the comma into a two-item list.
        assertEquals(Arrays.asList("h2", "http/1.1"), out.getStreamSettings().getTlsSettings().getAlpn());

        // Only add is given here, and the parser returns null rather than a partly filled profile.
        assertNull(VmessParser.instance.parseVmessQr("vmess://" + Base64.getEncoder().encodeToString("{\"add\":\"x\"}".getBytes())));
    }

    @Test
    public void vmessUriLinkGivesProfileAndGrpcOutbound() throws Exception {
        // In the URI form the user part is the id, type the network, serviceName the gRPC service,
        // and the fragment is URL-decoded: %20 gives the space in My Server.
        ProfileItem p = VmessParser.instance.parseVmessQr(
                "vmess://uuid-1@vm.example.org:8443?type=grpc&serviceName=svc&security=tls&sni=s.example.org#My%20Server");
        assertEquals(Arrays.asList("My Server", "vm.example.org", "8443", "uuid-1", "grpc", "svc", "s.example.org"),
                Arrays.asList(p.getRemarks(), p.getServer(), p.getServerPort(), p.getPassword(), p.getNetwork(),
                        p.getServiceName(), p.getSni()));
        V2rayConfig.OutboundBean out = VmessParser.instance.buildOutbound(p);
        assertEquals("svc", out.getStreamSettings().getGrpcSettings().getServiceName());
        // Here the sni parameter from the link is used as the TLS server name.
        assertEquals("s.example.org", out.getStreamSettings().getTlsSettings().getServerName());
    }

    @Test
    public void vlessLinksGiveRealityAndXhttpOutbounds() throws Exception {
        // pbk and sid give the reality public key and short id, and flow is carried into the user
        // entry below.
        ProfileItem p = VlessParser.instance.parseVlessUri("vless://uuid-2@vl.example.org:443?encryption=none"
                + "&flow=xtls-rprx-vision&security=reality&sni=www.example.com&fp=chrome&pbk=PUBKEY&sid=ab12&type=tcp#VL");
        assertEquals(Arrays.asList("VL", "vl.example.org", "443", "uuid-2", "xtls-rprx-vision", "reality", "PUBKEY", "ab12"),
                Arrays.asList(p.getRemarks(), p.getServer(), p.getServerPort(), p.getPassword(), p.getFlow(),
                        p.getSecurity(), p.getPublicKey(), p.getShortId()));
        V2rayConfig.OutboundBean out = VlessParser.instance.buildOutbound(p);
        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean user = out.getSettings().getVnext().get(0).getUsers().get(0);
        assertEquals(Arrays.asList("vless", "uuid-2", "xtls-rprx-vision"), Arrays.asList(out.getProtocol(), user.getId(), user.getFlow()));
        // Reality settings use the same TLS settings bean type, with the sni as server name.
        V2rayConfig.OutboundBean.StreamSettingsBean.TlsSettingsBean reality = out.getStreamSettings().getRealitySettings();
        assertEquals(Arrays.asList("PUBKEY", "ab12", "www.example.com"),
                Arrays.asList(reality.getPublicKey(), reality.getShortId(), reality.getServerName()));

        // extra is URL-encoded JSON and must come back as the same JSON text.
        ProfileItem x = VlessParser.instance.parseVlessUri("vless://uuid-3@vl.example.org:443?type=xhttp&mode=auto"
                + "&path=%2Fx&extra=%7B%22xPaddingBytes%22%3A%22100-1000%22%7D&security=tls");
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttp =
                VlessParser.instance.buildOutbound(x).getStreamSettings().getXhttpSettings();
        assertEquals(Arrays.asList("auto", "/x", "{\"xPaddingBytes\":\"100-1000\"}"),
                Arrays.asList(xhttp.getMode(), xhttp.getPath(), String.valueOf(xhttp.getExtra())));
        // A link without a query gives null.
        assertNull(VlessParser.instance.parseVlessUri("vless://uuid-3@vl.example.org:443"));
    }

    @Test
    public void trojanLinkGivesProfileAndServerOutbound() throws Exception {
        // %40 in the user part decodes to @, giving the password pass@word, while the host after
        // the unencoded @ stays tr.example.org.
        ProfileItem p = TrojanUriParser.INSTANCE.parseUri("trojan://pass%40word@tr.example.org:443?type=ws&path=%2Ftr#Tro");
        assertEquals(Arrays.asList("Tro", "tr.example.org", "443", "pass@word", "ws", "/tr"),
                Arrays.asList(p.getRemarks(), p.getServer(), p.getServerPort(), p.getPassword(), p.getNetwork(), p.getPath()));
        V2rayConfig.OutboundBean out = TrojanUriParser.INSTANCE.buildOutbound(p);
        V2rayConfig.OutboundBean.OutSettingsBean.ServersBean server = out.getSettings().getServers().get(0);
        assertEquals(Arrays.asList("trojan", "tr.example.org", "pass@word", "/tr"),
                Arrays.asList(out.getProtocol(), server.getAddress(), server.getPassword(), out.getStreamSettings().getWsSettings().getPath()));
        // The server port is an int here, while the profile keeps it as the string 443.
        assertEquals(443, server.getPort());
    }

    @Test
    public void jsonConfigGivesProfileFromItsProxyOutbound() {
        // The first outbound is freedom. Server, port and id come from the vless outbound after
        // it.
        ProfileItem p = CustomConfigParser.INSTANCE.parseCustomConfig("{\"remarks\":\"cfg\",\"outbounds\":[{\"protocol\":\"freedom\"},"
                + "{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"c.example.org\",\"port\":443,\"users\":[{\"id\":\"uuid-4\"}]}]}}]}");
        // The config type is CUSTOM because the profile came from a full JSON config.
        assertEquals(Arrays.asList("cfg", "c.example.org", "443", "uuid-4", "CUSTOM"),
                Arrays.asList(p.getRemarks(), p.getServer(), p.getServerPort(), p.getPassword(), p.getConfigType().name()));
    }
}
