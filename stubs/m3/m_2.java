/*
 * Stand-in for the obfuscated HTTP client's dispatcher: live views of an okhttp3.Dispatcher's
 * queued and running calls, so cancelling them cancels the real requests.
 */
package m3;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;

public final class m_2 {
    private final Dispatcher dispatcher;

    /** The calls waiting in the queue. */
    public final Collection<y_2.a_2> b = new AbstractCollection<y_2.a_2>() {
        @Override
        public Iterator<y_2.a_2> iterator() {
            List<y_2.a_2> calls = new ArrayList<>();
            for (Call call : dispatcher.queuedCalls()) {
                calls.add(new y_2.a_2(new y_2(call)));
            }
            return calls.iterator();
        }

        @Override
        public int size() {
            return dispatcher.queuedCallsCount();
        }
    };

    m_2(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The running calls. */
    public List<e> d() {
        List<e> calls = new ArrayList<>();
        for (Call call : dispatcher.runningCalls()) {
            calls.add(new y_2(call));
        }
        return calls;
    }
}
