package unnamed;

// Receives a text to show; DnsLookupTask hands its lookup result to the screen through it.
public interface ViewCallback {
    void showStatus(String status);
}
