package org.jsoup.parser;

import org.jsoup.helper.DescendableLinkedList;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Base tree builder. Subclasses handle each token in a(Token). The open-element stack grows at its
 * end.
 */
abstract class h {
    // input reader
    CharacterReader c_3;
    // tokeniser
    Tokeniser d;
    // document being built
    protected Document e_3;
    // stack of open elements
    protected DescendableLinkedList<Element> f;
    // error list
    protected ParseErrorList i;
    // base URI
    protected String g_3;
    // current token
    protected Token h_2;

    Document a(String input, String baseUri, ParseErrorList errors) {
        // b must run first, because w needs the reader, tokeniser and stack it creates.
        b(input, baseUri, errors);
        w();
        return e_3;
    }

    // handles one token
    protected abstract boolean a(Token token);

    protected void b(String input, String baseUri, ParseErrorList errors) {
        Validate.notNull(input, "String input must not be null");
        Validate.notNull(baseUri, "BaseURI must not be null");

        e_3 = new Document(baseUri);
        c_3 = new CharacterReader(input);
        this.i = errors;
        // The tokeniser reads from the same reader and reports into the same error list as the
        // builder.
        d = new Tokeniser(c_3, errors);
        f = new DescendableLinkedList<>();
        this.g_3 = baseUri;
    }

    // processes tokens up to and including EOF
    protected void w() {
        while (true) {
            Token token = d.read();
            a(token);

            // The EOF token is handled by a(Token) before the loop stops, so subclasses can finish
            // open elements.
            if (token.type == Token.TokenType.EOF)
                break;
        }
    }

    // the innermost open element
    protected Element x() {
        return f.getLast();
    }
}
