import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpTextFetcherTest {

    @Test
    public void missingTagGivesXmlError() {
        assertEquals("xmlerror", HttpTextFetcher.extractBetween("<tns:Image>i</tns:Image>", "<tns:URL>", "</tns:URL>"));
    }
}
