package org.bukkit.structure;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** Stand-in for Bukkit's StructureManager: makes structures and writes them to bytes and back. */
public class StructureManager {
    public Structure createStructure() {
        return new Structure();
    }

    /** Writes each block of the first palette as its block data and the items it holds. */
    public void saveStructure(OutputStream out, Structure structure) throws IOException {
        List<Object[]> blocks = new ArrayList<>();
        for (BlockState state : structure.getPalettes().get(0).getBlocks()) {
            blocks.add(new Object[]{state.getBlockData().getAsString(), state.savedContents()});
        }
        // Bukkit writes a structure as the game's compressed NBT structure file, while this stub
        // writes Java serialization of each block's data string and contents, which only
        // loadStructure here reads back.
        ObjectOutputStream objects = new ObjectOutputStream(out);
        objects.writeObject(blocks);
        objects.flush();
    }

    @SuppressWarnings("unchecked")
    public Structure loadStructure(InputStream in) throws IOException {
        try {
            List<Object[]> blocks = (List<Object[]>) new ObjectInputStream(in).readObject();
            Structure structure = new Structure();
            Palette palette = new Palette();
            for (Object[] block : blocks) {
                BlockState state = BlockState.create(null, BlockData.parse((String) block[0]));
                state.restoreContents((ItemStack[]) block[1]);
                palette.getBlocks().add(state);
            }
            structure.getPalettes().add(palette);
            return structure;
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
