package unnamed;

/**
 * Made lazily by the activities' RepositoryInitializer and RepositoryProvider (Repository()); no file
 * calls a member on it, so it has only its constructor.
 */
public final class Repository {
    public Repository() {
    }
}
