package com.alberen.base;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RenderObjTest {

    private static class Node extends RenderObj {
        final String name;
        final List<String> log;

        Node(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public int drawSelf_child() {
            log.add(name + ".self");
            return 0;
        }

        @Override
        public void draw_bind_child() {
            log.add(name + ".bind");
        }

        @Override
        public int drawDst_child() {
            log.add(name + ".dst@" + m_dst_offx + "," + m_dst_width);
            return 0;
        }

        @Override
        public void draw_unbind_child() {
            log.add(name + ".unbind");
        }

        @Override
        public void release_child() {
            log.add(name + ".release");
        }
    }

    /** A source draws its own frame, then copies itself into its destination's bound target at its viewport. */
    @Test
    public void sourcesDrawIntoTheirDestinationInOrder() {
        List<String> log = new ArrayList<>();
        Node root = new Node("root", log);
        Node a = new Node("a", log);
        Node b = new Node("b", log);
        root.create(3);
        a.create(3);
        b.create(3);
        a.setDst(root);
        b.setDst(root);
        a.set_dst_viewport(10, 0, 100, 50);
        b.enable(false);

        assertEquals(0, root.draw());
        assertEquals("[root.self, root.bind, a.self, a.bind, a.unbind, a.dst@10,100, root.unbind]", log.toString());

        log.clear();
        root.release();
        assertEquals("[a.release, b.release, root.release]", log.toString());
    }
}
