package bloom.com.encryption;

public final class BuildConfig {
}
