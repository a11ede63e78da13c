// Stand-in for the support library's fragment transaction, called by its shortened names:
// b(int, Fragment) replaces the container's fragment, c() commits.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction b(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public int c() {
        return transaction.commit();
    }
}
