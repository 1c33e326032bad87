import org.junit.After;
import org.junit.Before;

/** A test with the game started on the phone, and ended after it. */
public abstract class GameTest
{
    Phone phone;

    @Before
    public void start() throws Exception
    {
        // Each test gets a fresh Phone, whose score port is 1.
        phone = new Phone();
    }

    @After
    public void close() throws Exception
    {
        phone.close();
    }
}
