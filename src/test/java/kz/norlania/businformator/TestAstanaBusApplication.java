package kz.norlania.businformator;

/**
 * The application Robolectric creates for each run: it takes "Test" + the manifest's application
 * class when there is one. On a device Retrofit sees the Dalvik VM and hands every reply to the
 * main thread, where the screens' EventBus subscribers update their views; on the JVM it would
 * call them on OkHttp's threads instead. Here Retrofit picks its Android platform once, before
 * any request, as it does on a device.
 */
public class TestAstanaBusApplication extends AstanaBusApplication {
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestAstanaBusApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
